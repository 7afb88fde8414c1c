// Stand-in for Facebook SDK CallbackManager: routes activity results to handlers by request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    final class Impl implements CallbackManager {
        private final Map<Integer, ResultHandler> handlers = new HashMap<>();

        Impl() {
        }

        public synchronized void registerHandler(int requestCode, ResultHandler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler;
            synchronized (this) {
                handler = handlers.get(requestCode);
            }
            if (handler == null) {
                return false;
            }
            // The Facebook SDK returns the handler's own result and tries static handlers when
            // none matches, but this stub does neither.
            handler.onActivityResult(resultCode, data);
            return true;
        }
    }
}
