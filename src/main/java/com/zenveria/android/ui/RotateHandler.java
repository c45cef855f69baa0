/*
 * Turns each code-1 message into startRotation on the WatermarkRotator carried in msg.obj, which
 * queues the next one.
 */
package com.zenveria.android.ui;

import android.os.Handler;
import android.os.Message;

final class RotateHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			((WatermarkRotator)msg.obj).startRotation();
			break;
		}
	}
}
