/*
 * Groups several scheduling rules for a background job, so the job is scheduled against all of
 * them together. Each constructor puts the mutex rule first, followed by the other rules in
 * argument order.
 */
package oracle.dbtools.migration.workbench.core.ui;

import oracle.dbtools.raptor.backgroundTask.ISchedulingRule;
import oracle.dbtools.raptor.backgroundTask.SchedulingMultiRule;
import oracle.dbtools.raptor.backgroundTask.internal.ObjectMutexRule;

/**
 * 
 *         <p>
 *         SchedulingRule is JOB Queing indicator - denotes which jobs can run concurrently
 */

public class MigrationSchedulingRule extends SchedulingMultiRule {
 
  /**
   * Fixed once per constructor; getSchedulingRules returns this same array, not a copy.
   */
  ISchedulingRule m_rules[];
  
  public MigrationSchedulingRule(ISchedulingRule rule1, ISchedulingRule rule2, ObjectMutexRule mutexRule, ISchedulingRule rule3) {
    m_rules = new ISchedulingRule[] {mutexRule,rule1,rule2,rule3};
  }

  public MigrationSchedulingRule(ISchedulingRule rule1, ISchedulingRule rule2, ObjectMutexRule mutexRule) {
	    m_rules = new ISchedulingRule[] {mutexRule,rule1,rule2};
	  }
  public MigrationSchedulingRule(ISchedulingRule rule1, ObjectMutexRule mutexRule) {
	    m_rules = new ISchedulingRule[] {mutexRule,rule1};
	  }

  public ISchedulingRule[] getSchedulingRules() {
    return m_rules;
  }
  
}
