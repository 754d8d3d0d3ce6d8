// Stand-in for Cobblemon 1.7's TeraType: an elemental type or Stellar, known by its Showdown id.
package com.cobblemon.mod.common.api.types.tera;

public record TeraType(String showdownId) {
}
