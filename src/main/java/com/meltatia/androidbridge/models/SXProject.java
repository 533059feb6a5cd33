package com.meltatia.androidbridge.models;

/**
 * Base of the projects the engine renders. The fields of a subclass are what the engine reads,
 * under their own names, in the "project" part of the director input JSON.
 */
public abstract class SXProject {

    /**
     * Whether the project carries a sound track; the exporter and the preview then render audio.
     */
    public abstract boolean hasAudio();
}
