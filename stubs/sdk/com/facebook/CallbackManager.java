// Stand-in for the Facebook SDK's callback manager, which cannot run here: the stand-in
// ShareDialog reports to its callback at once, so no activity result is ever waited for.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    /**
     * Returns whether the result belonged to a waiting Facebook dialog; none waits here.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK's manager hands results to registered callbacks and returns true then.
        return false;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
