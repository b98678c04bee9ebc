/*
 * A level map item covering levels 121 through 150, inclusive.
 */
package com.talmedor.game.MSInterface.RemoteObjects_AWS;

public class AWSDDB_LevelMap5 extends AWSDDB_LevelMap {

    public AWSDDB_LevelMap5() {
        super(121, 150);
    }

}
