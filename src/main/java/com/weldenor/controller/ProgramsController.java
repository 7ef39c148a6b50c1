/*
 * Keeps one shared instance that holds the list of Program objects, a map from int ids to
 * PendingIntents, and a ResReceiver. getProgram finds a program by id, and setIntents stores an
 * intent under an id, replacing any earlier intent with the same id.
 */
package com.weldenor.controller;

import android.app.PendingIntent;

import com.weldenor.models.Program;
import com.weldenor.receiver.ResReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProgramsController {
	private ResReceiver resReceiver;
	public  void setResReceiver (ResReceiver resReceiver) {this.resReceiver = resReceiver;}
	public  ResReceiver getResReceiver () {return this.resReceiver;}
	
	private ArrayList<Program> programList = new ArrayList<Program>() ;
	
	private Map<Integer, PendingIntent> intents= new HashMap<Integer, PendingIntent>();
	
	/**
	 * Keeps the given list itself, so later adds and removes change the caller's list.
	 */
	public void setProgramList (ArrayList<Program> list) {programList = list;}
	
	public Map<Integer, PendingIntent> getIntents () { return this.intents;}

	
	private ProgramsController() {}
	
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static ProgramsController instance = new ProgramsController();
	
	public static ProgramsController getInstance() {
		return instance;
	};
	
	public ArrayList<Program> getProgramList (){
		return programList;
	};
	
	public void addProgram (Program p){
		programList.add(p);
	};
	
	public void delProgram (Program p){
		int i = programList.indexOf(p);
		// indexOf finds the program by equals; if it is absent, the index is -1 and remove throws
		// IndexOutOfBoundsException.
		programList.remove(i);
	};
	
	public void setIntents (int id, PendingIntent pendingIntent){
		intents.put(id, pendingIntent);
	}

	public Program getProgram (int id){
		Program result = null;
		// The scan runs over the whole list, so with duplicate ids the last match wins; it returns
		// null when none matches.
		for (Program p : programList)
			if (p.getId() == id)
				result = p;
		return result;
	}
}
