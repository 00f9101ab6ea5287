/*
 * Reply to the host report; only the retcode string is mapped.
 */
package com.easemob.easeui.model;

public class ReportResponse {

    public String retcode;

}
