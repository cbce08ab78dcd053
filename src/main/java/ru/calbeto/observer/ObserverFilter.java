package ru.calbeto.observer;

/**
 * Filter a PositionObserver message may name as its parent or fallback.
 */
public interface ObserverFilter {
}
