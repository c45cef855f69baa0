package com.zenveria.android.model;

/**
 * Declaration order fixes each constant's ordinal.
 */
public enum ChannelsTreeModel$UpdateFlag {
	NONE,
	UPDATE_CHANNEL;
}
