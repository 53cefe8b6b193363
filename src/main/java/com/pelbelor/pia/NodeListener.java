/*
 * Hears from EventNode.dispatchEvent about the sender and target before the target handles the
 * data.
 */
package com.pelbelor.pia;

public interface NodeListener {
    void onNodeEvent(EventNode sender, EventNode target);
}
