/*
 * Signals passed to characters; Character.receiveSignal acts on STANDABLE and DEAD.
 */
package com.solvato.kiemkhach.command;

public enum Signal {
	DONOTHING, STANDABLE, DEAD
}
