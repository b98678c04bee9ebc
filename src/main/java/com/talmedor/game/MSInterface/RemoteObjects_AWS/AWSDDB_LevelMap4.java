/*
 * A level map item covering levels 91 through 120, inclusive.
 */
package com.talmedor.game.MSInterface.RemoteObjects_AWS;

public class AWSDDB_LevelMap4 extends AWSDDB_LevelMap {

    public AWSDDB_LevelMap4() {
        super(91, 120);
    }

}
