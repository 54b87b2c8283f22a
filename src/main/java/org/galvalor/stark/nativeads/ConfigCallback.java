/*
 * Receives a fetched config string and parses it into the loader's unit config under that config's
 * own key. It then starts a load on the same loader, so the load sees the parsed values.
 */
package org.galvalor.stark.nativeads;

import org.galvalor.stark.common.ConfigFetcher;
import org.galvalor.stark.common.ConfigParser;

final class ConfigCallback implements ConfigFetcher.Callback {
    final NativeAdLoader loader;

    ConfigCallback(NativeAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onConfigLoaded(String config) {
        ConfigParser.parse(this.loader.adSource.unitConfig, config, this.loader.adSource.unitConfig.configKey);
        this.loader.loadAd();
    }
}
