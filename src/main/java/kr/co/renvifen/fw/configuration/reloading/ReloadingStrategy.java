package kr.co.renvifen.fw.configuration.reloading;

import kr.co.renvifen.fw.configuration.FileConfiguration;

/**
 * Decides when a FileConfiguration must be reloaded; the owner checks reloadingRequired, reloads,
 * then calls reloadingPerformed so the strategy can reset its state.
 */
public interface ReloadingStrategy {

    /**
     * Set the managed {@code Configuration} object.
     * 
     * @param configuration the {@code Configuration}
     */
    void setConfiguration(FileConfiguration configuration);

    /**
     * Initialize this strategy. Implementations can perform all
     * initialization tasks here.
     */
    void init();

    /**
     * Check if the associated {@code Configuration} needs to be reloaded.
     * @return true if a reload should be performed; false otherwise
     */
    boolean reloadingRequired();

    /**
     * Notify this object that a reload has been performed. After a reload
     * there may be necessary updates for internal data; thus this object
     * is notified.
     */
    void reloadingPerformed();
}
