package com.galveren.flippedjxb.sdk.task;

class OwnProductUpgradeListener implements com.iss.access.b.b_2 {
    final DataMigrationTask task;

    OwnProductUpgradeListener(DataMigrationTask datamigrationtask) {
        task = datamigrationtask;
    }

    @Override
    public void onUpgrade(com.iss.access.b db, int oldVersion, int newVersion) {}
}
