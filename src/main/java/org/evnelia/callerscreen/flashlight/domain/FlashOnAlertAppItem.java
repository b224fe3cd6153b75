/*
 * Persisted row naming one app package whose notifications flash the light; saving a package name
 * that already exists replaces the old row instead of failing.
 */
package org.evnelia.callerscreen.flashlight.domain;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "flash_alert_app")
public class FlashOnAlertAppItem extends Model implements Serializable {

	@Column(name = "packageName", notNull = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	public String packageName = "";

}
