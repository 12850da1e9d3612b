/*
 * Reuses NameTextWatcher's empty check, pointing it at the room-number warning icon instead of the
 * name icon.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;

/**
 * 房号为空时显示警告图标
 */
class DoorTextWatcher extends NameTextWatcher {
	DoorTextWatcher(TakehelpInfoActivity activity) {
		super(activity);
	}

	@Override
	View warnIcon() {
		return activity.doorWarnIcon;
	}
}
