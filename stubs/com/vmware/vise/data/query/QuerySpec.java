// Stand-in for the Web Client SDK's data service type of this name (no registry serves it).
package com.vmware.vise.data.query;

/**
 * One query: with a target, the object it names; else with a property name,
 * the objects of the target type whose property contains the comparable
 * value; else with a relation, the object of the target type related to the
 * related object; else every object of the target type.
 */
public class QuerySpec {
   public String targetType;
   public Object target;
   public String propertyName;
   public String comparableValue;
   public String relation;
   public Object relatedObject;
   // the properties that each result item carries
   public String[] properties;
}
