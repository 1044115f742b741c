/*
 * Stand-in for the Realm database library (io.realm): the served Realm builds need Android native
 * code and lack RealmConfiguration.Builder(Context), so this small object store takes its place.
 */
package io.realm;

/**
 * Base class of the classes a Realm stores. Subclasses need a no-argument constructor; their
 * non-static, non-transient fields are what gets saved.
 */
public abstract class RealmObject {
}
