package nl.syrira.pvm.core.progressprovider;

/**
 * This progressprovider converts the units from the subtasks to generic units for use in the delegate. 
 *
 */
public class SubProgressProvider implements ProgressProvider{
	
	/**
	 * Each subtask is scaled to this many delegate units. With 4 subtasks, for example, the
	 * delegate is started with 40000 units.
	 */
	private static final float MULTIPLIER = 10000F;
	
	private ProgressProvider delegate;
	
	private float singleTaskWorkUnitStep;
	
	private int realPos;	
	
	private int currentTaskIndex;
	
	/**
	 * Fractional units not yet passed to the delegate, plus any units carried over from an
	 * unfinished previous task.
	 */
	private float previousValue;
	
	public SubProgressProvider(ProgressProvider delegate, int totalTasks, String label) {
		this.delegate = delegate;
		this.delegate.startTask(label, (int)(totalTasks * MULTIPLIER));
		this.currentTaskIndex = 0;
	}

	@Override
	public void startTask(String taskLabel, int totalWork) {
		// carry the unfinished part of the previous task over to the next worked call
		if(realPos < MULTIPLIER && currentTaskIndex > 0){
			// For example, if a task stopped at 9999 of 10000 units, one unit is carried to the
			// next worked call.
			previousValue += MULTIPLIER - realPos;
		}			
		
		
		delegate.setTaskLabel(taskLabel);
		
		realPos = 0;
		currentTaskIndex ++;
		
		
		if(totalWork == ProgressProvider.UNITS_UNKNOWN){
			// With an unknown size, half a subtask is reported at once. The rest is carried over
			// at the next startTask.
			delegate.worked((int)MULTIPLIER / 2);
			realPos += (int)MULTIPLIER / 2;
		}else{
			// For example, totalWork 3 gives 3333.33 units per delta. The fractions build up in
			// previousValue.
			singleTaskWorkUnitStep = MULTIPLIER / totalWork;
		}		
	}

	@Override
	public void worked(int delta) {	
		float total = (singleTaskWorkUnitStep * delta) + previousValue;
		
		// Only whole units go to the delegate, and the fraction stays for the next call.
		int realAmount = (int)total;
		previousValue = total - realAmount;
		realPos += realAmount;
                if(total > 0)
		delegate.worked((int)total);
	}

	@Override
	public void setTaskLabel(String label) {
		//do nothing		
	}

}
