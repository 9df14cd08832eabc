package app.resource;

/**
 * A loaded resource that ResourceCache keeps in memory by its path.
 */
public interface CachedResource {
}
