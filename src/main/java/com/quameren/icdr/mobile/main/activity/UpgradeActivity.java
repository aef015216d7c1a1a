/*
 * Opens a downloaded upgrade package: on creation it looks for iCDR_Mobile.apk under the upgrade
 * base path and, only when that is an existing regular file, passes it to
 * UpgradeProcesser.openFile; otherwise nothing happens.
 */
package com.quameren.icdr.mobile.main.activity;

import android.os.Bundle;

import com.quameren.icdr.core.processor.UpgradeProcesser;
import com.quameren.icdr.mobile.MainAppConstant;
import com.quameren.icdr.mobile.main.AbsActivity;

import java.io.File;

public class UpgradeActivity extends AbsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File upgrade = new File(MainAppConstant.BASE_UPGRADE_PATH + "iCDR_Mobile.apk");
        if(upgrade.exists() && upgrade.isFile()){
            ((UpgradeProcesser) getProcessor(UpgradeProcesser.class)).openFile(upgrade);
        }
    }

    @Override
    public Class<?>[] createProcessor() {
        return new Class<?>[] { UpgradeProcesser.class };
    }
}
