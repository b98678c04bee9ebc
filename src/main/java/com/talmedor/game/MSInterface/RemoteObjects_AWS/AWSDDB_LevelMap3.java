/*
 * A level map item covering levels 61 through 90, inclusive.
 */
package com.talmedor.game.MSInterface.RemoteObjects_AWS;

public class AWSDDB_LevelMap3 extends AWSDDB_LevelMap {

    public AWSDDB_LevelMap3() {
        super(61, 90);
    }

}
