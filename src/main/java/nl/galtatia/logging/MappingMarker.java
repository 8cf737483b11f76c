package nl.galtatia.logging;

/**
 * Marker interface.
 */
public interface MappingMarker
{
}
