package com.velnorio.model.noritz;

import com.velnorio.model.Boiler;

/**
 * The boiler of a Noritz gateway (project code "15604"). It holds the same state as Boiler; the
 * type itself tells the screens apart.
 */
public class NoritzBoiler extends Boiler {

    public NoritzBoiler() {}
}
