/*
 * Inputs for Character.execute, each with a priority, the State it switches to and an always flag
 * that skips the priority check.
 */
package com.solvato.kiemkhach.command;

import com.solvato.kiemkhach.character.State;

public enum StateInput {
	/**
	 * STAND is the only input flagged always, so it switches state from any priority.
	 */
	STAND(0,State.STANDING, true), MOVELEFT(1,State.MOVING, false), 
	MOVERIGHT(1,State.MOVING, false),REVERSEMOVELEFT(1,State.REVERSEMOVING, false),
	REVERSEMOVERIGHT(1,State.REVERSEMOVING, false), KNEEL(0,State.KNEELING, false), 
	JUMP(2,State.JUMPING,false), REVERSEJUMP(2,State.REVERSEJUMPING,false),
	ATTACK(4,State.ATTACKING,false), JUMPATTACK(3,State.JUMPATTACKING,false),
	REVERSEATTACK(3,State.REVERSEATTACKING,false), RELEASESKILL1(5,State.RELEASINGSKILL,false), 
	RELEASESKILL2(5,State.RELEASINGSKILL,false), RELEASESKILL3(5,State.RELEASINGSKILL,false),
	/**
	 * Priority -1 and a null state let these run their action without changing the state.
	 */
	STOP(-1,null, false),DOWNJUMP(-1,null,false);
	
	private int priority;
	private State state;
	private boolean always;
	
	StateInput(int p, State s, boolean a){
		this.priority = p;
		this.state = s;
		this.always = a;	
	}
	
	public int getPriority(){
		return this.priority;
	}
	
	public State getState(){
		return this.state;
	}
	
	public boolean isAlways(){
		return this.always;
	}
}
