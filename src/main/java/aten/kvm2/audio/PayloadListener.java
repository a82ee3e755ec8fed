/*
 * Callback that AudioReceiver invokes with its payload type after each new stream.
 */
package aten.kvm2.audio;

public interface PayloadListener {
void onPayloadType(int payload);
}
