/*
 * Wraps a Character, or four fixed Signals when it has none, to forward Signals to it and report
 * which Signal it posts in each direction.
 */
package com.solvato.kiemkhach.character;

import com.solvato.kiemkhach.command.Signal;

public class UserData {
	public short category = 1;
	private Character character = null;
	private Signal postSignal = null;
	private Signal[] staticSignal = null;
	
	public UserData(Character user){
		this.character = user;
	}
	
	public UserData setCategory(short category){
		this.category = category;
		return this;
	}

	/**
	 * Does nothing without a character.
	 */
	public void receiveSignal(Signal signal){
		if(character!=null) this.character.receiveSignal(signal);
	}

	/**
	 * Only exactly four signals, ordered up, right, down, left, are copied in; any other count
	 * keeps the previous array.
	 */
	public UserData setStaticSignal(Signal...signals){
		if(signals.length == 4) this.staticSignal = signals.clone();
		return this;
	}
	
	/**
	 * Without a character, staticSignal must already be set; each post method also stores its
	 * result in postSignal.
	 */
	public Signal postUp(){
		if(character!= null)
			this.postSignal = this.character.postUp();
		else this.postSignal = this.staticSignal[0];
		return this.postSignal;
	}
	
	public Signal postRight(){
		if(character!= null)
			this.postSignal = this.character.postRight();
		else this.postSignal = this.staticSignal[1];
		return this.postSignal;
	}
	
	public Signal postDown(){
		if(character!= null)
			this.postSignal = this.character.postDown();
		else this.postSignal = this.staticSignal[2];
		return this.postSignal;
	}
	
	public Signal postLeft(){
		if(character!= null)
			this.postSignal = this.character.postLeft();
		else this.postSignal = this.staticSignal[3];
		return this.postSignal;
	}
}
