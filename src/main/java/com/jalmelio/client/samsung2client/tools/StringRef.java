/*
 * Mutable String box for returning text through an argument; it defaults to an empty string.
 */
package com.jalmelio.client.samsung2client.tools;

public class StringRef {
    private String m_val;
    public StringRef(String i){ set(i); }
    public StringRef(){ set(""); }
    public String get(){ return m_val; }
    public void set(String i){ m_val=i; }
}
