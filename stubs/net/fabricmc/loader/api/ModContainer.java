// Stand-in for Fabric Loader's ModContainer, with its metadata and version in one.
package net.fabricmc.loader.api;

public record ModContainer(String id, String version) {

    public ModContainer getMetadata() {
        return this;
    }

    public ModContainer getVersion() {
        return this;
    }

    public String getFriendlyString() {
        return version;
    }
}
