/*
 * Keeps one lazily created, process-wide list of activities that callers add and delete, so code
 * can find them by class or finish them in bulk. The list is unsynchronized, and getAll returns
 * the live list itself, not a copy.
 */
package com.lorvario.first.Biz;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
	
	private static ActivityStack _instance=null;
	
	protected List<Activity> _activities;
	
	private ActivityStack(){
		this._activities=new ArrayList<Activity>();
	}
	
	public static ActivityStack getInstance(){
		if(_instance==null)
			_instance=new ActivityStack();
		return _instance;
	}
	
	public List<Activity> getAll(){
		return this._activities;
	}
	
	public void add(Activity act){
		this._activities.add(act);
	}
	
	public void delete(Activity act){
		this._activities.remove(act);
	}
	
	/**
	 * Finishes every activity except cur and ignores any failure, but removes none of them from
	 * the list.
	 */
	public void finish(Activity cur){
		for(int i=0;i<this._activities.size();i++){
			if(!this._activities.get(i).equals(cur)){
				try{
					this._activities.get(i).finish();
				}
				catch(Exception e){
					
				}
			}
		}
	}
	
	/**
	 * Returns the first entry whose class matches exactly, or null.
	 */
	public Activity get(Class t){
		for(int i=0;i<this._activities.size();i++){
			if(this._activities.get(i).getClass().equals(t))
				return this._activities.get(i);
		}
		return null;
	}
	
	/**
	 * Matches are collected first and removed afterwards so the list is not changed while it is
	 * scanned. Matching is on the exact class, so subclasses stay open.
	 */
	public void close(Class t){
		List<Activity> removes=new ArrayList<Activity>();
		for(int i=0;i<this._activities.size();i++){
			if(this._activities.get(i).getClass().equals(t))
				removes.add(this._activities.get(i));
		}
		
		for(Activity a:removes){
			a.finish();
			this.delete(a);
		}
	}
	
	public void clear(){
		this._activities.clear();
	}
}
