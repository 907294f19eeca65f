/*
 * Joins the ExportableHelper stream helpers to the Exportable contract that subclasses implement.
 */
package com.jalmelio.client.samsung2client.tools.io;

public abstract class RWExportable extends ExportableHelper implements Exportable
{

}
