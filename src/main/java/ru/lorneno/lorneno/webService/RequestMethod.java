/*
 * Names the two HTTP verbs ApiClient passes to RestClient.Execute.
 */
package ru.lorneno.lorneno.webService;

public enum RequestMethod
{
    GET,
    POST

}
