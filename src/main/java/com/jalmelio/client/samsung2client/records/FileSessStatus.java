/*
 * Integer codes for a file session's abort, end, begin and update states.
 */
package com.jalmelio.client.samsung2client.records;

public final class FileSessStatus
{
  public static final int ABORT  = 0;
  public static final int END    = 1;
  public static final int BEGIN  = 2;
  public static final int UPDATE = 3;
}
