package com.lorvario.first.Biz;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
	
	private static ActivityStack _ins=null;
	
	protected List<Activity> _atm;
	
	private ActivityStack(){
		this._atm=new ArrayList<Activity>();
	}
	
	public static ActivityStack getInstance(){
		if(_ins==null)
			_ins=new ActivityStack();
		return _ins;
	}
	
	public List<Activity> getAll(){
		return this._atm;
	}
	
	public void add(Activity act){
		this._atm.add(act);
	}
	
	public void delete(Activity act){
		this._atm.remove(act);
	}
	
	public void finish(Activity cur){
		for(int i=0;i<this._atm.size();i++){
			if(!this._atm.get(i).equals(cur)){
				try{
					this._atm.get(i).finish();
				}
				catch(Exception e){
					
				}
			}
		}
	}
	
	public Activity get(Class t){
		for(int i=0;i<this._atm.size();i++){
			if(this._atm.get(i).getClass().equals(t))
				return this._atm.get(i);
		}
		return null;
	}
	
	public void close(Class t){
		List<Activity> rms=new ArrayList<Activity>();
		for(int i=0;i<this._atm.size();i++){
			if(this._atm.get(i).getClass().equals(t))
				rms.add(this._atm.get(i));
		}
		
		for(Activity a:rms){
			a.finish();
			this.delete(a);
		}
	}
	
	public void clear(){
		this._atm.clear();
	}
}
