/*
 * A level map item covering levels 1 through 30, inclusive.
 */
package com.talmedor.game.MSInterface.RemoteObjects_AWS;

public class AWSDDB_LevelMap1 extends AWSDDB_LevelMap {

    public AWSDDB_LevelMap1() {
        super(1, 30);
    }

}
