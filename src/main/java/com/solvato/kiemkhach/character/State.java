/*
 * Character states, each with a priority that Character.execute compares with a StateInput's
 * priority before switching.
 */
package com.solvato.kiemkhach.character;

public enum State {

	STANDING(0), KNEELING(0), 
	REVERSING(0), REVERSEMOVING(1), 
	MOVING(1), ATTACKING(4),
	RELEASINGSKILL(5), JUMPING(2), 
	JUMPATTACKING(3), REVERSEJUMPING(2), 
	/**
	 * DIE's 6 exceeds every StateInput priority, so only an input flagged always can leave it.
	 */
	REVERSEATTACKING(3), DIE(6);
	
	private int priority;
	
	State(int priority){
		this.priority = priority;
	}
	
	public int getPriority(){
		return this.priority;
	}
}
