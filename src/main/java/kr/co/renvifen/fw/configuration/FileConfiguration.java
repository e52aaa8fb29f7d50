/*
 * Contract for a file-backed configuration: it names its file, takes a reloading strategy and
 * reloads on demand.
 */
package kr.co.renvifen.fw.configuration;

import kr.co.renvifen.fw.configuration.reloading.ReloadingStrategy;

/**
 * A configuration loaded from a file, reloaded when its ReloadingStrategy requires it.
 */
public interface FileConfiguration {

	String getFileName();

	void setReloadingStrategy(ReloadingStrategy strategy);

	void reload();
}
