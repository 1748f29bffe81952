/*
 * Ends the process when a broadcast arrives and the data partition has less than 10 MiB available.
 */
package com.quatatec.browser.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Exits the process when the data partition is running out of free space.
 */
public class MemoryProtectedBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception, such as a failing StatFs, is swallowed and the process keeps running.
		try{
			intent.getLongExtra("freeMem", 0);
			if(!hasEnoughStorage()){
				System.exit(0);
			}
		}catch(Exception e){
		}
	}
	
	boolean hasEnoughStorage() {
	    File root = Environment.getRootDirectory();
		File data = Environment.getDataDirectory();
	    new StatFs(root.getPath());
	    StatFs dataStat = new StatFs(data.getPath());
	    // The cast happens before the multiply so the product stays in long; 3000 blocks of 4096
	    // bytes give 12,288,000, which is above the 10,485,760 threshold.
	    long freeBytes = (long)dataStat.getAvailableBlocks() * dataStat.getBlockSize();
	    return freeBytes >= (1024 * 1024 * 10);
	}

}
