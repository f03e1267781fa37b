package com.dordavia.catalog;

/**
 * The AE template panel's name for the catalogue session: the same session as EditorSession
 * (SessionManager.getInstance() is EditorSession's one instance).
 */
public class SessionManager extends EditorSession {
}
