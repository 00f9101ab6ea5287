/*
 * Upgrade hook for the self-run product's legacy database. onUpgrade is empty, so a version change
 * alters nothing.
 */
package com.galveren.flippedjxb.sdk.task;

class OwnProductUpgradeListener implements com.iss.access.DbUtils.DbUpgradeListener {
    final DataMigrationTask task;

    OwnProductUpgradeListener(DataMigrationTask datamigrationtask) {
        task = datamigrationtask;
    }

    @Override
    public void onUpgrade(com.iss.access.DbUtils db, int oldVersion, int newVersion) {}
}
