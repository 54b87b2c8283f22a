package org.guru;

import android.content.Context;

import org.guru.core.UpgradeListener;
import org.guru.core.UpgradeManager;
import org.guru.openapi.AbstractGuruLibOperator;

/**
 * Replacement for the update library's entry point. init keeps the app's config, operator and
 * listener and starts the operator; the engine's upgrade manager does the checks.
 */
public final class GuruSdk {

    public static final class Engine {
        public final UpgradeManager upgradeManager;

        Engine(UpgradeManager upgradeManager) {
            this.upgradeManager = upgradeManager;
        }
    }

    private static volatile GuruSdk instance;

    public final GuruConfig config;
    public final AbstractGuruLibOperator operator;
    public final UpgradeListener listener;
    public final Engine engine;

    private GuruSdk(GuruConfig config, AbstractGuruLibOperator operator, UpgradeListener listener) {
        this.config = config;
        this.operator = operator;
        this.listener = listener;
        this.engine = new Engine(new UpgradeManager(config.context, this));
    }

    public static GuruSdk getInstance() {
        return instance;
    }

    public static void init(Context context, GuruConfig config, AbstractGuruLibOperator operator,
                            UpgradeListener listener) {
        instance = new GuruSdk(config, operator, listener);
        operator.start();
    }
}
