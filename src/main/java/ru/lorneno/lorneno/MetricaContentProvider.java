/*
 * Adds nothing to the Yandex Metrica content provider; all behaviour is inherited.
 */
package ru.lorneno.lorneno;

public class MetricaContentProvider extends com.yandex.metrica.MetricaContentProvider {
}
