/*
 * Marker type for packet requests; it adds nothing to Request.
 */
package com.jalmelio.client.samsung2client.core.request;

public interface PacketRequest extends Request{


}
