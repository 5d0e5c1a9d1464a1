/*
 * An empty Spring service component that declares no members.
 */
package net.bravevel.dajiangnan.xxx.service;

import org.springframework.stereotype.Service;

@Service
public class YService {

}
