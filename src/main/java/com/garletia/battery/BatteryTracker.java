/*
 * Keeps the latest battery percent and an estimate of the remaining charge, derived from battery
 * status events. The singleton reads the battery's total capacity once through BatteryUtils and
 * registers itself on the default event bus; each BatteryStatus event then updates percent,
 * voltage, temperature and availableCapacity.
 */
package com.garletia.battery;

import com.garletia.zzzz.ApplicationLike;

public class BatteryTracker {

	
	static private double totalCapacity;//电池总电量
	private double availableCapacity;//电池可用电量
	
	private int percent;
	private int voltage;
	private int temperature;
	
	public static int availBatteryCapacity(){
		
		return (int)getInstance().availableCapacity;
	}
	public static int availBatteryPercent(){
		return getInstance().percent;
	}
	
	private static volatile BatteryTracker instance = null;

	private BatteryTracker() {		
		totalCapacity = BatteryUtils.getBatteryCapacity(ApplicationLike.getInstance().getApplicationContext());
		event.EventBus.getDefault().register(this);
	}

	public static BatteryTracker getInstance() {
		if (null == instance) {
			synchronized (BatteryTracker.class) {
				if (null == instance)
					instance = new BatteryTracker();
			}
		}
		return instance;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (event.EventBus.getDefault().isRegistered(this))
			event.EventBus.getDefault().unregister(this);
	}
	

	public void onEventAsync(BatteryStatus status){
		
		this.percent = status.batteryPercent();
		// Remaining capacity is total times percent; e.g. a capacity of 3000 at 45 percent gives
		// 1350.0, and a failed capacity lookup gives 0.
		availableCapacity = totalCapacity * percent / 100.0d;
		voltage = status.voltage;
		temperature = status.temperature;
	}

}
