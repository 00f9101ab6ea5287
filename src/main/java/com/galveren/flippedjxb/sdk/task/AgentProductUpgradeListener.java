/*
 * Upgrade hook for the agent-product legacy database. onUpgrade does nothing, so a version change
 * leaves the old tables as they are.
 */
package com.galveren.flippedjxb.sdk.task;

class AgentProductUpgradeListener implements com.iss.access.DbUtils.DbUpgradeListener {
    final DataMigrationTask task;

    AgentProductUpgradeListener(DataMigrationTask datamigrationtask) {
        task = datamigrationtask;
    }

    @Override
    public void onUpgrade(com.iss.access.DbUtils db, int oldVersion, int newVersion) {}
}
