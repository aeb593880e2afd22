/*
 * Receives integer action codes from a view, one call per action.
 */
package com.qihoo.browser;

/** Told the action codes a tool view reports (e.g. the doodle editor's close and detach). */
public interface ActionListener {
    void actionPerformed(int action);
}
