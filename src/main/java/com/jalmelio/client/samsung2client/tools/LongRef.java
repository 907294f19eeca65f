/*
 * Mutable long box, so a method can return a value through an argument.
 */
package com.jalmelio.client.samsung2client.tools;

public class LongRef {
    private long m_int;
    public LongRef(long i){ set(i); }
    public LongRef(){ set(0); }
    public long get(){ return m_int; }
    public void set(long i){ m_int=i; }
}
