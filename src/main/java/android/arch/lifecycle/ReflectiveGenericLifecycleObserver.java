/*
 * Turns any object into a lifecycle observer by finding its methods annotated with
 * OnLifecycleEvent through reflection and invoking them when events arrive. The constructor looks
 * up or builds a HandlerInfo for the target's class. Building one walks the superclass and
 * interfaces first, merges their handlers, and then validates and adds the class's own annotated
 * methods. Every HandlerInfo built is kept in a static cache shared by all instances, so each
 * class is scanned once. On each event the handlers for that exact event run first, then the
 * ON_ANY handlers.
 */
package android.arch.lifecycle;

import com.ixlefen.flashlight.StringDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ReflectiveGenericLifecycleObserver
  implements GenericLifecycleObserver
{
  /**
   * Keyed by class and filled only by createInfo, which also adds an entry for each superclass and
   * interface it visits.
   */
  static final Map<Class, HandlerInfo> sHandlerCache = new HashMap();
  private final Object mTarget;
  private final HandlerInfo mInfo;
  
  ReflectiveGenericLifecycleObserver(Object target)
  {
    mTarget = target;
    mInfo = getInfo(mTarget.getClass());
  }
  
  @Override
  public void onStateChanged(LifecycleOwner source, Lifecycle.Event event)
  {
    dispatchEvent(mInfo, source, event);
  }
  
  private void callListeners(List<ReflectiveGenericLifecycleObserver.MethodReference> handlers, LifecycleOwner source, Lifecycle.Event event)
  {
    if (handlers != null) {
      // Runs from last to first, but the list order comes from HashMap iteration in HandlerInfo,
      // so it does not follow declaration order.
      for (int i = handlers.size() - 1; i >= 0; i--) {
        invokeCallback(handlers.get(i), source, event);
      }
    }
  }
  
  private void dispatchEvent(HandlerInfo info, LifecycleOwner source, Lifecycle.Event event)
  {
    callListeners(info.mEventToHandlers.get(event), source, event);
    // ON_ANY handlers run after the specific ones and receive the actual event, so a two-argument
    // handler can tell which event fired.
    callListeners(info.mEventToHandlers.get(Lifecycle.Event.ON_ANY), source, event);
  }
  
  private void invokeCallback(MethodReference reference, LifecycleOwner source, Lifecycle.Event event)
  {
    try
    {
      // The call type fixed during scanning decides the argument array; it matches the parameter
      // count checked in createInfo.
      switch (reference.mCallType)
      {
      case 1: 
        reference.mMethod.invoke(mTarget, new Object[] { source });
        break;
      case 0: 
        reference.mMethod.invoke(mTarget, new Object[0]);
        break;
      case 2: 
        reference.mMethod.invoke(mTarget, new Object[] { source, event });
        break;
      }
    }
    catch (InvocationTargetException e)
    {
      // Uses the handler's own exception as the cause, not the reflective wrapper.
      throw new RuntimeException(StringDecoder.decode(""), e.getCause());
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  private static HandlerInfo getInfo(Class klass)
  {
    HandlerInfo info = sHandlerCache.get(klass);
    if (info != null) {
      return info;
    }
    return createInfo(klass);
  }
  
  private static void verifyAndPut(Map<MethodReference, Lifecycle.Event> handlerToEvent, MethodReference reference, Lifecycle.Event newEvent, Class klass)
  {
    Lifecycle.Event existingEvent = handlerToEvent.get(reference);
    if ((existingEvent != null) && (newEvent != existingEvent))
    {
      Method method = reference.mMethod;
      throw new IllegalArgumentException(StringDecoder.decode("") + method.getName() + StringDecoder.decode("") + klass.getName() + StringDecoder.decode("") + StringDecoder.decode("") + existingEvent + StringDecoder.decode("") + newEvent);
    }
    if (existingEvent == null) {
      handlerToEvent.put(reference, newEvent);
    }
  }
  
  private static HandlerInfo createInfo(Class klass)
  {
    Class superclass = klass.getSuperclass();
    Map<MethodReference, Lifecycle.Event> handlerToEvent = new HashMap();
    if (superclass != null)
    {
      // Recursion goes up to Object, whose info is empty, and caches each ancestor along the way.
      HandlerInfo superInfo = getInfo(superclass);
      if (superInfo != null) {
        // Superclass handlers are copied without the conflict check, while interface handlers
        // below go through verifyAndPut.
        handlerToEvent.putAll(superInfo.mHandlerToEvent);
      }
    }
    Method[] methods = klass.getDeclaredMethods();
    Class[] interfaces = klass.getInterfaces();
    int i = 0;
    int k = interfaces.length;
    while (i < k)
    {
      for (Map.Entry<MethodReference, Lifecycle.Event> entry : getInfo(interfaces[i]).mHandlerToEvent.entrySet()) {
        verifyAndPut(handlerToEvent, entry.getKey(), entry.getValue(), klass);
      }
      i++;
    }
    int j=0;
    k = methods.length;
    while (j < k)
    {
      Method method = methods[j];
      OnLifecycleEvent annotation = method.getAnnotation(OnLifecycleEvent.class);
      if (annotation != null)
      {
        Class[] parameterTypes = method.getParameterTypes();
        int callType = 0;
        if (parameterTypes.length > 0)
        {
          // The first parameter must accept a LifecycleOwner, so it must be LifecycleOwner or a
          // supertype such as Object.
          if (parameterTypes[0].isAssignableFrom(LifecycleOwner.class)) {
            callType = 1;
          } else {
            throw new IllegalArgumentException(StringDecoder.decode(""));
          }
        }
        Lifecycle.Event event = annotation.value();
        // A second parameter is allowed only for ON_ANY handlers, where it carries the event; a
        // three-parameter method fails here or at the next check.
        if (parameterTypes.length > 1)
        {
          callType = 2;
          if (!parameterTypes[1].isAssignableFrom(Lifecycle.Event.class)) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
          }
          if (event != Lifecycle.Event.ON_ANY) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
          }
        }
        if (parameterTypes.length > 2) {
          throw new IllegalArgumentException(StringDecoder.decode(""));
        }
        // References compare by name and call type. An override of an annotated superclass method
        // with the same event keeps the superclass Method, which invoke still dispatches to the
        // override. Annotating it with a different event throws.
        verifyAndPut(handlerToEvent, new MethodReference(callType, method), event, klass);
      }
      j++;
    }
    HandlerInfo info = new HandlerInfo(handlerToEvent);
    sHandlerCache.put(klass, info);
    return info;
  }
  
  static class MethodReference
  {
    // 0: no arguments, 1: owner only, 2: owner and event
    final int mCallType;
    final Method mMethod;
    
    MethodReference(int callType, Method method)
    {
      mCallType = callType;
      mMethod = method;
      // Lets private and package-private handlers be invoked.
      mMethod.setAccessible(true);
    }
    
    @Override
    public boolean equals(Object o)
    {
      boolean equal = true;
      if (this == o) {
        return true;
      }
      if ((o == null) || (getClass() != o.getClass())) {
        return false;
      }
      MethodReference other = (MethodReference)o;
      // Parameter types and declaring class are ignored, so two methods with the same name and
      // call type, such as f(LifecycleOwner) and f(Object), count as one handler.
      if ((mCallType != other.mCallType) || (!mMethod.getName().equals(other.mMethod.getName()))) {
        equal = false;
      }
      return equal;
    }
    
    @Override
    public int hashCode()
    {
      // Built from the same two fields that equals compares, which keeps it consistent with
      // equals.
      return mCallType * 31 + mMethod.getName().hashCode();
    }
  }
  
  static class HandlerInfo
  {
    final Map<ReflectiveGenericLifecycleObserver.MethodReference, Lifecycle.Event> mHandlerToEvent;
    /**
     * Inverse of mHandlerToEvent, grouping handlers by event. Events with no handlers have no
     * entry, and the null check in callListeners treats that as empty.
     */
    final Map<Lifecycle.Event, List<ReflectiveGenericLifecycleObserver.MethodReference>> mEventToHandlers;
    
    HandlerInfo(Map<ReflectiveGenericLifecycleObserver.MethodReference, Lifecycle.Event> handlerToEvent)
    {
      mHandlerToEvent = handlerToEvent;
      mEventToHandlers = new HashMap();
      for (Map.Entry<ReflectiveGenericLifecycleObserver.MethodReference, Lifecycle.Event> entry : handlerToEvent.entrySet())
      {
        Lifecycle.Event event = entry.getValue();
        List<ReflectiveGenericLifecycleObserver.MethodReference> handlers = mEventToHandlers.get(event);
        if (handlers == null)
        {
          handlers = new ArrayList();
          mEventToHandlers.put(event, handlers);
        }
        handlers.add(entry.getKey());
      }
    }
  }
}
