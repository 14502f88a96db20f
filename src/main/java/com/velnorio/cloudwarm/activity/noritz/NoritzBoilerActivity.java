/*
 * The boiler screen of a gateway whose project code is "15604". Such a gateway holds a
 * NoritzBoiler, which carries the same state as any Boiler, so the screen is BoilerActivity's own:
 * it reads the gateway position from the launching intent and shows, polls and sets the boiler the
 * same way. Only its name tells it apart.
 */
package com.velnorio.cloudwarm.activity.noritz;

import com.velnorio.cloudwarm.activity.BoilerActivity;

public class NoritzBoilerActivity extends BoilerActivity {
}
