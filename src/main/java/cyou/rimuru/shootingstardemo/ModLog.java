package cyou.rimuru.shootingstardemo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's log: "{}" placeholders, any number of arguments, and an optional trailing Throwable printed with its
 * stack trace. Hands on to slf4j under the mod id.
 */
public final class ModLog {
    private final Logger logger = LoggerFactory.getLogger(ShootingStarDemo.MOD_ID);

    public void info(String pattern, Object... args) {
        logger.info(pattern, args);
    }

    public void warn(String pattern, Object... args) {
        logger.warn(pattern, args);
    }

    public void error(String pattern, Object... args) {
        logger.error(pattern, args);
    }

    public void debug(String pattern, Object... args) {
        logger.debug(pattern, args);
    }
}
