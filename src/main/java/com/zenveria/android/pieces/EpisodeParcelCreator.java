/*
 * Rebuilds Episode objects from a Parcel for Android's Parcelable mechanism. Both interface
 * methods forward to the public helpers, which call Episode's Parcel constructor or allocate an
 * array of the given size.
 */
package com.zenveria.android.pieces;

import android.os.Parcel;
import android.os.Parcelable;

final class EpisodeParcelCreator implements Parcelable.Creator<Episode> {
	public Episode createEpisode(Parcel in) {
		return new Episode(in);
	}

	public Episode[] newEpisodeArray(int size) {
		return new Episode[size];
	}

	@Override
	public Episode createFromParcel(Parcel in) {
		return createEpisode(in);
	}

	@Override
	public Episode[] newArray(int size) {
		return newEpisodeArray(size);
	}
}
