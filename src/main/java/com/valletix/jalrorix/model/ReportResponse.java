/*
 * Serializable holder for a single string retcode.
 */
package com.valletix.jalrorix.model;

import java.io.Serializable;

public class ReportResponse implements Serializable {
    public String retcode;
}
