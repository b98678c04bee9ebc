/*
 * A level map item covering levels 31 through 60, inclusive.
 */
package com.talmedor.game.MSInterface.RemoteObjects_AWS;

public class AWSDDB_LevelMap2 extends AWSDDB_LevelMap {

    public AWSDDB_LevelMap2() {
        super(31, 60);
    }

}
