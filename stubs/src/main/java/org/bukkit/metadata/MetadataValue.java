// Stand-in: Bukkit API.
package org.bukkit.metadata;

public interface MetadataValue {
    String asString();
    long asLong();
}
