/*
 * Starts the Spring Boot application with JPA auditing switched on and scans every package under
 * com.syvono. It also exposes a QueryDSL query factory bound to the container's EntityManager.
 */
package com.syvono.cloudpure;

import com.querydsl.jpa.impl.JPAQueryFactory;

import javax.persistence.EntityManager;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;

@EnableJpaAuditing
@SpringBootApplication(scanBasePackages = "com.syvono")
public class Boot {

    public static void main(String... args) {
        SpringApplication.run(Boot.class, args);
    }

    // queryDsl
    @Bean
    public JPAQueryFactory jpaQueryFactory(EntityManager entityManager){
        // A single factory is shared as a bean, and every query it builds runs through the
        // injected EntityManager.
        return new JPAQueryFactory(entityManager);
    }
    
}
