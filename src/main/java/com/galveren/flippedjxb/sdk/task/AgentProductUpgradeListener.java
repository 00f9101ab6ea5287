package com.galveren.flippedjxb.sdk.task;

class AgentProductUpgradeListener implements com.iss.access.b.b_2 {
    final DataMigrationTask task;

    AgentProductUpgradeListener(DataMigrationTask datamigrationtask) {
        task = datamigrationtask;
    }

    @Override
    public void onUpgrade(com.iss.access.b db, int oldVersion, int newVersion) {}
}
