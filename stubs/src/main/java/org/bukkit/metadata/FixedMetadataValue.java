// Stand-in: Bukkit API.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Object value;

    /**
     * The owning plugin is dropped; Bukkit keeps it to key values per plugin.
     */
    public FixedMetadataValue(Plugin owningPlugin, Object value) { this.value = value; }
    public String asString() { return String.valueOf(value); }
    public long asLong() { return ((Number) value).longValue(); }
}
